/*
 * Declares an empty entry type that the subscription registry stores by key.
 */
package subscriptions

class SubscriptionEntry
