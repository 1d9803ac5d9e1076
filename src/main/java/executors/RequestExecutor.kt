/*
 * Gives java.util.concurrent.Executor a local name for running requests.
 */
package executors

typealias RequestExecutor = java.util.concurrent.Executor
