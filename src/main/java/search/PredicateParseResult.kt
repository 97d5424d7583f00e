/*
 * Pairs a parsed predicate with the number of tokens used to parse it.
 */
package search

internal class PredicateParseResult(val predicate: TaskSearchPredicate, val tokensConsumed: Int)
