// Stand-in for the analytics service's page tracker under the name that the code uses
// (com.tracking.agent.PageTracker): the same log-only tracker as com.analytics.tracker.PageTracker.
package com.tracking.agent;

public class PageTracker extends com.analytics.tracker.PageTracker {
}
