/*
 * Plain data holders for a questionnaire and its questions; questions may be null, and this class
 * does not split choices itself.
 */
package com.talvatec.live.model

/**
 * 问卷。Question.type：0/1 文本，2 单选，3 多选；choices 以 $ 分隔。
 */
data class Questionnaire(
    var id: Int = 0,
    var title: String? = null,
    var remarks: String? = null,
    var isFinished: Boolean = false,
    var submitted: Boolean = false,
    var questions: List<Question>? = null
) {
    data class Question(
        var title: String? = null,
        var type: Int = 0,
        var choices: String? = null,
        var isRequired: Boolean = false
    )
}
