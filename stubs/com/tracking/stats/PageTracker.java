// Stand-in for the analytics service's page tracker under the name that the code uses
// (com.tracking.stats.PageTracker): the same log-only tracker as com.analytics.tracker.PageTracker.
package com.tracking.stats;

public class PageTracker extends com.analytics.tracker.PageTracker {
}
