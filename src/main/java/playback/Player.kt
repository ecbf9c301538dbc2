/*
 * A player that holds the collector its analytics go through.
 */
package playback

import analytics.AnalyticsCollector

class Player(val analyticsCollector: AnalyticsCollector)
