package hg

/** Stand-in for the live kit's barrage comment (see ti.a_2). */
data class a_2(val userId: String, val nickname: String, val text: String)
