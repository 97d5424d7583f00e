/*
 * Serializes only a task's tag list, under the same key that Task uses for its tags.
 */
package data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TaskTagsUpdate(@SerialName(TASK_TAGS_SERIAL_NAME) var tags: List<Tag>)
