@file:JvmName("TagConfigKt")

package data

// The serial name of TagConfig.name, available as a constant wherever the key is needed.
const val TAGCONFIG_NAME_SERIAL_NAME: String = "n"
