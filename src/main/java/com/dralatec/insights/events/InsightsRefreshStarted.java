/*
 * Carries no fields, so subscribers tell it apart only by type.
 */
package com.dralatec.insights.events;

public class InsightsRefreshStarted {
}
