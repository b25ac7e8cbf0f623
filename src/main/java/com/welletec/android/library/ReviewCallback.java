package com.welletec.android.library;

/**
 * Receives the choice made in the review dialog: 1 rate, 0 remind later, 2 no thanks.
 */
public interface ReviewCallback
{
	void onReviewChoice( int choice );
}
