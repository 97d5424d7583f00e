package data

/**
 * Upper bound on the number of operations grouped into one batch.
 */
private const val MAX_BATCH_SIZE = 250
