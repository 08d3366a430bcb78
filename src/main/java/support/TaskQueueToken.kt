package support

/**
 * Names a background task queue that a messenger made.
 */
class TaskQueueToken
