/*
 * Runs a caller-supplied Action inside a helper activity and relays any result back. launch stores
 * the Action statically and starts this activity; the first onResume runs it, and if it awaits a
 * result, onActivityResult stores the values before the next onResume forwards them to
 * Lifecycle.gActors and finishes. All state is static, so one request at a time.
 */
package com.welletec.android.trunk;

import android.app.Activity;
import android.content.Intent;

import com.welletec.fatapptrunk.Lifecycle;

public class AgentActivity extends Activity 
{
    /**
     * Set by launch and cleared after the first onResume; non-null during the forwarding pass
     * means another launch arrived meanwhile.
     */
    public static Action gAction;
    private static boolean gStarted;
    
    private static int gRequestCode;
    private static int gResultCode;
    private static Intent gData;
    
    public interface Action
    {
        // Returns true when a result should be awaited before this activity finishes
        public boolean start( Activity activity );
    }
    
    public static void launch( Action action )
    {
        final Intent intent = new Intent( Lifecycle.gActivity, AgentActivity.class );
        AgentActivity.gAction = action;
        Lifecycle.gActivity.startActivityForResult( intent, 1 );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if ( AgentActivity.gStarted )
        {
            Lifecycle.gActors.onActivityResult(gRequestCode, gResultCode, gData);
            if ( gAction != null )
            {
                throw new RuntimeException( "Overlapping requests" );
            }
            AgentActivity.gStarted = false;
            gRequestCode = 0;
            gResultCode = 0;
            gData = null;
            finish();
        }
        else
        {
            if ( (gAction != null) && gAction.start( this ) )
            {
                // Makes the next onResume, which follows onActivityResult, take the forwarding
                // branch.
                AgentActivity.gStarted = true;
            }
            else
            {
                finish();
            }
            gAction = null;
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        gRequestCode = requestCode;
        gResultCode = resultCode;
        gData = data;
    }
}
