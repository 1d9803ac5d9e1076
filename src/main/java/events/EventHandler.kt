package events

/**
 * Marks a class that handles events. It declares no members.
 */
interface EventHandler
