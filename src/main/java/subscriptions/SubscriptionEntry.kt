package subscriptions

/**
 * A subscription kept in the subscriptions registry under its id.
 */
class SubscriptionEntry
