package data

const val TAGVALUEDETAILS_VALUE_SERIAL_NAME = "v"
