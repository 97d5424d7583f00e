/*
 * Filters a list of tasks with a small query language. The constructor lowercases the query,
 * splits it with parseTokens and passes the tokens to parsePredicateList. That method rewrites the
 * mixed list of strings and predicates pass by pass until one TaskSearchPredicate is left, with
 * parsePredicate turning a word or a name = value triple into a leaf. The predicate is built once,
 * and find only applies it.
 */
package search

import data.Task

class Search(pattern: String? = null) {
    /**
     * Stays null when the query is null, empty, or reduces to nothing, such as only spaces or a
     * lone "or"; find then returns every task.
     */
    private var predicate: TaskSearchPredicate? = null

    init {
        if (pattern != null && pattern.isNotEmpty()) {
            // Lowercasing here makes every key and value pattern lowercase, in line with
            // TagPredicate's comparisons against lowercased tag names and values.
            predicate = parsePredicateList(parseTokens(pattern.lowercase()))
        }
    }

    /**
     * Spaces outside quotes end a word; (, ), =, <, <=, > and >= are emitted as tokens of their
     * own, and a quoted run becomes one token with its spaces kept. Example: name="foo bar" or (x)
     * gives name, =, foo bar, or, (, x, ).
     */
    private fun parseTokens(pattern: String): List<String> {
        var wordStart = -1
        var insideQuotes = false
        val tokens = mutableListOf<String>()

        var i = 0
        while (i < pattern.length) {
            when (pattern[i]) {
                ' ' -> {
                    // end word
                    if (!insideQuotes && wordStart != -1) {
                        tokens.add(pattern.substring(wordStart, i))
                        wordStart = -1
                    }
                }
                '"' -> {
                    // start or end string literal
                    if (insideQuotes) {
                        // An empty string literal ("") started no word, so it adds no token.
                        if (wordStart != -1) tokens.add(pattern.substring(wordStart, i))
                        wordStart = -1
                        insideQuotes = false
                    } else {
                        insideQuotes = true
                    }
                }
                '(' -> {
                    // start a sub-expression
                    tokens.add("(")
                }
                ')' -> {
                    // end a sub expression
                    if (wordStart != -1) {
                        tokens.add(pattern.substring(wordStart, i))
                        wordStart = -1
                    }

                    tokens.add(")")
                }
                '=' -> {
                    // equality
                    if (wordStart != -1) {
                        tokens.add(pattern.substring(wordStart, i))
                        wordStart = -1
                    }
                    tokens.add("=")
                }
                '<' -> {
                    // less than
                    if (wordStart != -1) {
                        tokens.add(pattern.substring(wordStart, i))
                    }

                    // check for <=
                    if (i + 1 < pattern.length && pattern[i + 1] == '=') {
                        tokens.add("<=")
                        i++
                    } else {
                        tokens.add("<")
                    }

                    wordStart = -1

                }
                '>' -> {
                    // greater than
                    if (wordStart != -1) {
                        tokens.add(pattern.substring(wordStart, i))
                    }

                    // check for >=
                    if (i + 1 < pattern.length && pattern[i + 1] == '=') {
                        tokens.add(">=")
                        i++
                    } else {
                        tokens.add(">")
                    }

                    wordStart = -1

                }
                else -> {
                    // start new word
                    if (wordStart == -1) {
                        wordStart = i
                    }
                }
            }

            i++
        }

        // add last token
        if (wordStart != -1) {
            tokens.add(pattern.substring(wordStart, i))
        }

        return tokens
    }

    /**
     * One call is one pass: words become leaf predicates, ( P ) is unwrapped, and a run P op P op
     * P is folded into one predicate; the result is fed back in until one predicate remains.
     * Example: a or b and c gives [P(a), or, P(b), and, P(c)], then [Or(a, b), and, P(c)], then
     * And(Or(a, b), P(c)), so mixed operators group left to right.
     */
    private fun parsePredicateList(tokens: List<Any>): TaskSearchPredicate? {
        var i = 0

        val predicates = mutableListOf<Any>()

        while (i < tokens.size) {
            if (tokens[i] is String) {
                when (tokens[i] as String) {
                    "(" -> {
                        // Only a bracket around one already-reduced predicate is unwrapped;
                        // otherwise ( is kept so a later pass can reduce its contents first.
                        if (tokens.getOrNull(i + 1) is TaskSearchPredicate) {
                            if (tokens.getOrNull(i + 2) == ")") {
                                predicates.add(tokens[i + 1])
                                // skip "(", the predicate and ")"
                                i += 3
                                continue
                            }
                        }

                        predicates.add(tokens[i])
                    }
                    ")" -> predicates.add(tokens[i])
                    "or", "and" -> {
                        if (i < tokens.size - 1 && i > 0) {
                            predicates.add(tokens[i])
                        } else {
                            // skip 'or' or 'and' at the beginning or the end of list
                        }
                    }
                    else -> {
                        if (tokens.size - i > 2) {
                            val result =
                                parsePredicate(tokens[i] as String, tokens[i + 1] as String, tokens[i + 2] as String)
                            predicates.add(result.predicate)
                            // parsePredicate reports 3 for a name = value triple and 1 for a bare
                            // word; one less is added because the loop's i++ follows.
                            i += result.tokensConsumed - 1
                        } else {
                            // single token
                            predicates.add(parsePredicate(tokens[i] as String, "", "").predicate)
                        }
                    }
                }
            } else {
                // next token is a predicate and there are more tokens
                if (i + 2 < tokens.size && tokens[i + 1] is String && tokens[i + 2] is TaskSearchPredicate) {
                    // compact or/and
                    val op = tokens[i + 1]
                    val operands = mutableListOf(tokens[i] as TaskSearchPredicate)

                    var j = i + 1

                    // The run continues while the same operator alternates with predicates; a
                    // different operator ends it and waits for the next pass.
                    while (j < tokens.size && tokens[j] == op && tokens.getOrNull(j + 1) is TaskSearchPredicate) {
                        operands.add(tokens[j + 1] as TaskSearchPredicate)

                        j += 2
                    }

                    i = j - 1

                    // Any operator that is not "or" yields AndPredicate.
                    if (op == "or") {
                        predicates.add(OrPredicate(operands))
                    } else {
                        predicates.add(AndPredicate(operands))
                    }
                } else {
                    predicates.add(tokens[i])
                }
            }

            i++
        }

        return when {
            predicates.isEmpty() -> null
            predicates.size == 1 && predicates.first() is TaskSearchPredicate -> predicates.first() as TaskSearchPredicate
            // Two predicates side by side with no operator, as in a b, form an AndPredicate.
            predicates.size == 2 && predicates.all { it is TaskSearchPredicate } -> AndPredicate(predicates.toList() as List<TaskSearchPredicate>)
            // A pass that reduces nothing (e.g. a bracket not yet closed while typing) ends with
            // the predicates found so far.
            predicates == tokens -> AndPredicate(predicates.filterIsInstance<TaskSearchPredicate>())
            else -> parsePredicateList(predicates)
        }

    }

    /**
     * Only = forms a triple: name, description and comments pick their own predicates, and any
     * other name is a tag key, e.g. status=open gives TagPredicate("status", "open"). Otherwise
     * the name alone becomes an AnyFieldPredicate and the following tokens are parsed on their
     * own.
     */
    private fun parsePredicate(name: String, op: String, value: String): PredicateParseResult {
        if (op == "=") {
            when (name) {
                "name" -> return PredicateParseResult(NamePredicate(value), 3)
                "description" -> return PredicateParseResult(DescriptionPredicate(value), 3)
                "comments" -> return PredicateParseResult(CommentPredicate(value), 3)
                else -> return PredicateParseResult(TagPredicate(name, value), 3)
            }
        }

        return PredicateParseResult(AnyFieldPredicate(name), 1)
    }

    /**
     * Without a predicate the given list itself is returned; otherwise a new list in the original
     * order.
     */
    fun find(tasks: List<Task>): List<Task> {
        predicate?.let {
            return tasks.filter { task -> it.matches(task) }
        }

        return tasks
    }

}
