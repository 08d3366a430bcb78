/*
 * Declares an empty token; with no equals of its own, each instance is a distinct map key.
 */
package support

class TaskQueueToken
