package data

/**
 * TaskTagsUpdate writes tags under this key; changing it renames the stored field.
 */
const val TASK_TAGS_SERIAL_NAME = "tg"
