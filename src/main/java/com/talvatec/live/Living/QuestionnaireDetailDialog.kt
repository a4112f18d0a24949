/*
 * Shows one questionnaire as a full-screen dialog, builds an input control for each question, and
 * submits the answers as nested JSON arrays. The data comes either from the constructor that takes
 * a Questionnaire or from a fetch by ID through NetworkManager. Both paths end in
 * fillQuestionnaireData, which rebuilds the form through generateDynamicForm, addQuestionToForm
 * and the type-specific adders. Each adder stores its control in mAnswersMap under the 1-based
 * question number, and submitQuestionnaire reads that map back in the same order. onCreate must
 * run before any fill, because the form container and submit button are looked up in initViews.
 */
package com.talvatec.live.Living

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.talvatec.live.R
import com.talvatec.live.activity.live.AudienceActivity
import com.talvatec.live.model.Questionnaire
import com.talvatec.live.network.NetworkManager
import org.json.JSONArray

/**
 * 问卷详情弹窗
 * 支持两种模式：
 * 1. 只传 questionnaireId，需要从网络获取问卷详情
 * 2. 传 questionnaire 对象，直接显示问卷详情
 */
class QuestionnaireDetailDialog : Dialog {
    /**
     * Parent for all generated controls. It is null until initViews runs. If the layout has no
     * such view, every adder returns early and no answers are registered.
     */
    private var mFormContainer: LinearLayout? = null

    /**
     * 问卷回答视图列表，用于存储每个问题的回答控件
     * 每个元素对应一个问题，可以是 EditText、RadioGroup 或容纳 CheckBox 的 LinearLayout
     */
    private val mAnswerViews = mutableListOf<View>()

    /**
     * 问卷答案映射表，用于存储每个问题的回答控件
     * 键为问题索引（从1开始），值为对应的控件（多选题为 CheckBox 列表）
     */
    private val mAnswersMap = mutableMapOf<Int, Any>()

    /**
     * Used for the fetch and as the fallback submit ID. It stays 0 for the object and context-only
     * constructors until onStart copies questionnaire.id into it.
     */
    private var mQuestionnaireID: Int = 0
    private var mQuestionnaire: Questionnaire? = null
    private var mRoomID: Int = 0
    private var mOnQuestionnaireSubmittedListener: OnQuestionnaireSubmittedListener? = null
    /**
     * Created on the first successful submit and reused after that.
     */
    private var mSubmitDialog: CheckInResultDialog? = null
    /**
     * Set to true only inside the block that disableSubmitButton posts, and reset in initViews.
     * hasQuestionnaireAnswers reads it.
     */
    private var mIsSubmitted = false
    /**
     * The same button that disableSubmitButton finds again by ID. submitQuestionnaire disables it
     * while a request is pending, and the failure callback enables it again.
     */
    private var submit: TextView? = null

    /**
     * 问卷提交回调接口
     */
    interface OnQuestionnaireSubmittedListener {
        fun onQuestionnaireSubmitted()
    }

    /**
     * 设置问卷提交回调
     */
    fun setOnQuestionnaireSubmittedListener(listener: OnQuestionnaireSubmittedListener?) {
        mOnQuestionnaireSubmittedListener = listener
    }

    /**
     * 构造函数 - 仅传 context
     */
    constructor(context: Context) : super(
        context,
        android.R.style.Theme_Translucent_NoTitleBar
    )

    /**
     * 构造函数 - 传完整问卷对象
     */
    constructor(context: Context, questionnaire: Questionnaire, roomID: Int) : super(
        context,
        android.R.style.Theme_Translucent_NoTitleBar
    ) {
        mQuestionnaire = questionnaire
        mRoomID = roomID
    }

    /**
     * 构造函数 - 传问卷 ID
     */
    constructor(context: Context, questionnaireID: Int) : super(
        context,
        android.R.style.Theme_Translucent_NoTitleBar
    ) {
        // The fetch starts here, before the dialog is shown. onStart fetches again if
        // mQuestionnaire is still null at that point, so two requests can be pending at once.
        mQuestionnaireID = questionnaireID
        // 从网络获取问卷详情
        loadQuestionnaireData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, so this call
        // cannot move below the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.livekit_dialog_questionnaire_detail)
        setCanceledOnTouchOutside(true)

        // 设置窗口大小为整个屏幕
        window?.apply {
            // The window takes the raw pixel size of the display, for example 1080x2340, so the
            // dialog covers the whole screen behind the dimmed background.
            val displayMetrics = context.resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels
            setLayout(screenWidth, screenHeight)
            setGravity(Gravity.CENTER)
            setDimAmount(0.8f) // 背景变暗程度
        }

        // This runs after setContentView because initViews looks up views inside that layout.
        initViews()
    }

    override fun onStart() {
        super.onStart()
        // 如果已经有问卷数据，直接填充
        if (mQuestionnaire != null) {
            // onStart runs on every show(). Each run rebuilds the form, and because the container
            // is cleared, anything typed before is lost.
            fillQuestionnaireData()
            val questionnaire = mQuestionnaire
            if (questionnaire != null) {
                // Keeps the fallback ID used by submitQuestionnaire in step with the object that
                // was passed in.
                mQuestionnaireID = questionnaire.id
            }
        } else {
            // 没有问卷数据时从网络加载
            loadQuestionnaireData()
        }
    }
    
    /**
     * 初始化视图
     */
    private fun initViews() {
        // 设置返回按钮点击事件
        findViewById<View>(R.id.iv_detail_back)?.setOnClickListener {
            dismiss()
        }

        // 获取表单容器
        mFormContainer = findViewById(R.id.layout_form_container)
        
        // 清空答案视图列表、映射表和提交状态
        mAnswerViews.clear()
        mAnswersMap.clear()
        // Clears the submitted state for a freshly created content view. A questionnaire that is
        // finished or already submitted disables the button again during the fill.
        mIsSubmitted = false
        // 设置提交按钮点击事件
        submit = findViewById<TextView>(R.id.btn_questionnaire_submit)
        submit?.setOnClickListener {
            submitQuestionnaire()
        }
    }
    
    /**
     * 从网络加载问卷数据
     */
    private fun loadQuestionnaireData() {
        // Only the success path is posted to the main looper. The failure toast is shown directly
        // from the callback.
        val networkManager = NetworkManager.getInstance(context)
        networkManager.getQuestionnaireById(mQuestionnaireID, object : NetworkManager.QuestionnaireCallback {
            override fun onSuccess(questionnaire: Questionnaire) {
                mQuestionnaire = questionnaire
                // 在主线程中填充数据
                Handler(Looper.getMainLooper()).post {
                    fillQuestionnaireData()
                }
            }

            override fun onFailure(error: String) {
                Toast.makeText(context, "获取问卷数据失败: " + error, Toast.LENGTH_SHORT).show()
            }
        })
    }
    
    /**
     * 填充问卷数据到 UI
     */
    private fun fillQuestionnaireData() {
        // Does nothing until a questionnaire has been passed in or fetched.
        val questionnaire = mQuestionnaire ?: return

        // 根据服务器返回的状态字段判断是否禁用提交按钮
        if (questionnaire.isFinished || questionnaire.submitted) {
            // 禁用提交按钮
            disableSubmitButton()
        }

        // 标题 - 使用布局中已有的TextView
        val titleText = findViewById<TextView>(R.id.tv_detail_title)
        // An empty title leaves whatever text the layout already shows.
        if (titleText != null && !TextUtils.isEmpty(questionnaire.title)) {
            titleText.text = questionnaire.title
        }

        // 说明文字
        val descText = findViewById<TextView>(R.id.tv_detail_description)
        if (descText != null) {
            descText.text = "请认真填写以下问卷内容"
        }

        // 备注
        val remarksText = findViewById<TextView>(R.id.tv_detail_remarks)
        if (remarksText != null && !TextUtils.isEmpty(questionnaire.remarks)) {
            remarksText.text = questionnaire.remarks
        }

        // 清空表单容器，并清空答案视图列表和映射表
        if (mFormContainer != null) {
            // Views, list and map are cleared together, so a refill does not duplicate controls or
            // leave map entries that point at removed views.
            mFormContainer!!.removeAllViews()
            mAnswerViews.clear()
            mAnswersMap.clear()
        }

        // 动态生成表单
        generateDynamicForm()

        // 在表单生成后再次检查是否需要禁用提交按钮
        checkAndDisableSubmitButton()
    }

    /**
     * 检查问卷状态并禁用提交按钮
     */
    private fun checkAndDisableSubmitButton() {
        // At this point the isFinished check is what counts. A disableSubmitButton call made
        // earlier in the same fill has only been posted, so mIsSubmitted is not true yet.
        if (mQuestionnaire == null) return
        if (hasQuestionnaireAnswers()) {
            disableSubmitButton()
        }
    }
    
    /**
     * 禁用提交按钮
     */
    private fun disableSubmitButton() {
        // The work is posted to the main looper so this can be called from network callbacks. It
        // therefore takes effect after the caller returns, and the flag is set even if the button
        // is not found.
        Handler(Looper.getMainLooper()).post {
            val submitButton = findViewById<TextView>(R.id.btn_questionnaire_submit)
            if (submitButton != null) {
                submitButton.isEnabled = false
                // 修改背景为禁用样式
                submitButton.background = ContextCompat.getDrawable(context, R.drawable.livekit_questionnaire_submit_btn_disabled)
                // Clickability and focus are turned off as well as isEnabled. The failure path in
                // submitQuestionnaire turns only isEnabled back on.
                submitButton.isClickable = false
                submitButton.isFocusable = false
            }
            // 设置提交状态标志，防止重复提交
            mIsSubmitted = true
        }
    }

    /**
     * 动态生成问卷表单
     */
    private fun generateDynamicForm() {
        val questionnaire = mQuestionnaire ?: return
        // A questionnaire with a null question list produces an empty form.
        val questions = questionnaire.questions ?: return

        if (mFormContainer == null) {
            return
        }

        // 遍历所有问题，生成对应的输入控件
        for (i in questions.indices) {
            val question = questions[i]
            // The same 1-based number is the key that the adders write and that
            // submitQuestionnaire reads.
            val questionIndex = i + 1 // 问题编号从1开始

            // 添加问题标题
            addQuestionToForm(questionIndex, question)
        }
    }

    /**
     * 添加问题到表单
     */
    private fun addQuestionToForm(index: Int, question: Questionnaire.Question) {
        if (mFormContainer == null) {
            return
        }

        val density = context.resources.displayMetrics.density

        // 创建问题标题
        val questionTitle = TextView(context)
        // For example, a title of Age as the third question is shown as "3. Age".
        questionTitle.text = "$index. ${question.title}"
        questionTitle.textSize = 14f
        questionTitle.setTextColor(Color.BLACK)
        questionTitle.setTypeface(null, Typeface.BOLD)
        val titleParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Converts dp to pixels. At a density of 2.75, 8dp becomes 22px after truncation.
        titleParams.bottomMargin = (8 * density).toInt()
        mFormContainer!!.addView(questionTitle, titleParams)

        // 根据问题类型创建对应的输入控件
        when (question.type) {
            // Type 2 gets radio buttons, type 3 gets checkboxes, and every other code gets a text
            // box. getAnswersFromView reads text only for types 0 and 1, so other codes always
            // yield an empty answer list.
            2 -> {
                // 单选题
                addSingleChoiceView(question, index)
            }
            3 -> {
                // 多选题
                addMultipleChoiceView(question, index)
            }
            else -> {
                // 文本输入题
                addTextInputView(question, index)
            }
        }

        // 添加间距
        val spaceView = View(context)
        val spaceParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (24 * density).toInt() // 24dp 间距
        )
        mFormContainer!!.addView(spaceView, spaceParams)
    }

    /**
     * 添加文本输入视图（问答题/文本输入）
     */
    private fun addTextInputView(question: Questionnaire.Question, index: Int) {
        if (mFormContainer == null) {
            return
        }

        val density = context.resources.displayMetrics.density

        val inputEditText = EditText(context)
        // Gives the EditText a generated view ID.
        inputEditText.id = View.generateViewId() // 生成唯一ID
        inputEditText.setBackgroundResource(R.drawable.livekit_feedback_input_bg)
        inputEditText.hint = "请输入内容"
        inputEditText.textSize = 14f
        inputEditText.setTextColor(Color.parseColor("#333333"))
        inputEditText.setHintTextColor(Color.parseColor("#999999"))
        val padding = (12 * density).toInt()
        inputEditText.setPadding(padding, padding, padding, padding)

        // The box is a fixed 44dp high, so longer input scrolls inside it rather than growing the
        // row.
        val inputParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (44 * density).toInt() // 44dp
        )
        mFormContainer!!.addView(inputEditText, inputParams)

        // 保存控件引用到答案视图列表和映射表
        mAnswerViews.add(inputEditText)
        mAnswersMap[index] = inputEditText
    }

    /**
     * 添加单选视图
     */
    private fun addSingleChoiceView(question: Questionnaire.Question, index: Int) {
        if (mFormContainer == null) {
            return
        }

        val choicesStr = question.choices
        // With null or empty choices, no control and no map entry are created. The submit loop
        // then passes null, gets no answers, and stops with a toast if the question is required.
        if (choicesStr == null || choicesStr.length == 0) {
            return
        }

        // 解析选项（用$分隔）
        val options = choicesStr.split("$")

        // 创建RadioGroup
        val radioGroup = RadioGroup(context)
        radioGroup.orientation = LinearLayout.VERTICAL

        val density = context.resources.displayMetrics.density

        // 添加选项
        for (option in options) {
            // Each piece of the $-split becomes a button, including empty pieces. For example,
            // "A$$B" gives three buttons, the middle one without text.
            val radioButton = RadioButton(context)
            radioButton.text = option
            radioButton.textSize = 14f
            radioButton.setTextColor(Color.parseColor("#333333"))

            val radioParams = RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            radioParams.bottomMargin = (8 * density).toInt()
            // No ID is set here. RadioGroup assigns generated IDs to children that have none,
            // which is what lets checkedRadioButtonId find the selection later.
            radioGroup.addView(radioButton, radioParams)
        }

        mFormContainer!!.addView(radioGroup, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))

        // 保存RadioGroup引用到答案视图列表和映射表
        mAnswerViews.add(radioGroup)
        // The map holds the group itself; getAnswersFromView resolves the checked button from it.
        mAnswersMap[index] = radioGroup
    }

    /**
     * 添加多选视图
     */
    private fun addMultipleChoiceView(question: Questionnaire.Question, index: Int) {
        if (mFormContainer == null) {
            return
        }

        val choicesStr = question.choices
        if (choicesStr == null || choicesStr.length == 0) {
            return
        }

        // 解析选项（用$分隔）
        val options = choicesStr.split("$")

        // 创建LinearLayout来容纳多个CheckBox
        val checkBoxContainer = LinearLayout(context)
        checkBoxContainer.orientation = LinearLayout.VERTICAL

        val density = context.resources.displayMetrics.density
        val checkBoxes = mutableListOf<CheckBox>() // 用于存储所有CheckBox

        // 添加选项
        for (option in options) {
            val checkBox = CheckBox(context)
            checkBox.text = option
            checkBox.textSize = 14f
            checkBox.setTextColor(Color.parseColor("#333333"))

            val checkBoxParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            checkBoxParams.bottomMargin = (8 * density).toInt()
            checkBoxContainer.addView(checkBox, checkBoxParams)
            // The CheckBoxes are kept in their own list because getAnswersFromView expects a List
            // for type 3, not the container layout.
            checkBoxes.add(checkBox)
        }

        mFormContainer!!.addView(checkBoxContainer, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))

        // 保存CheckBox列表引用到答案视图列表和映射表
        mAnswerViews.add(checkBoxContainer)
        mAnswersMap[index] = checkBoxes
    }

    /**
     * 从答案映射表中获取指定问题的回答
     * @param question 问题对象
     * @param answerView 答案视图
     * @return 答案列表
     */
    private fun getAnswersFromView(question: Questionnaire.Question, answerView: Any?): List<String> {
        // Null means the question got no control, for example because it had no choices.
        if (answerView == null) {
            return emptyList()
        }

        return when (question.type) {
            0, 1 -> {
                // 文本输入题 或 问答题（填写式）
                if (answerView is EditText) {
                    // Input is trimmed, so an answer made only of spaces counts as empty.
                    val text = answerView.text.toString().trim()
                    if (text.isEmpty()) emptyList() else listOf(text)
                } else {
                    emptyList()
                }
            }
            2 -> {
                // 单选题 - 返回为string
                if (answerView is RadioGroup) {
                    val checkedId = answerView.checkedRadioButtonId
                    if (checkedId != View.NO_ID) {
                        val radioButton = answerView.findViewById<RadioButton>(checkedId)
                        // A checked button with empty text counts as no answer.
                        val selectedText = radioButton?.text?.toString() ?: ""
                        if (selectedText.isEmpty()) emptyList() else listOf(selectedText)
                    } else {
                        emptyList()
                    }
                } else {
                    emptyList()
                }
            }
            3 -> {
                // 多选题 - 返回为string
                if (answerView is List<*>) {
                    // Checked boxes keep their display order. For example, with A, B and C shown
                    // and A and C checked, the result is ["A","C"]; with none checked it is empty.
                    val checkBoxList = answerView.filterIsInstance<CheckBox>().filter { it.isChecked }
                    checkBoxList.map { it.text.toString() }
                } else {
                    emptyList()
                }
            }
            else -> {
                emptyList()
            }
        }
    }

    /**
     * 提交问卷
     */
    private fun submitQuestionnaire() {
        // Validation runs before any network call. Each early return leaves the button enabled so
        // the user can try again.
        val questionnaire = mQuestionnaire

        if (questionnaire == null) {
            Toast.makeText(context, "问卷数据为空", Toast.LENGTH_SHORT).show()
            return
        }

        val questions = questionnaire.questions
        if (questions == null) {
            Toast.makeText(context, "问卷数据为空", Toast.LENGTH_SHORT).show()
            return
        }

        // 检查问卷是否已完成（服务器返回的状态）
        if (questionnaire.isFinished) {
            // Only the server's isFinished flag is checked here. A submitted questionnaire that is
            // not finished has its button disabled instead.
            Toast.makeText(context, "该问卷已完成，无法重复填写", Toast.LENGTH_SHORT).show()
            return
        }

        // 构建JSON数组，格式为: [ [answer1_1, answer1_2, ...], [answer2_1, answer2_2, ...], ... ]
        // 外层数组的每个元素对应一个问题，每个元素是一个字符串数组，包含该问题的所有回答
        val answersJson = JSONArray()
        // For example, three questions answered "hi", B, and A plus C give
        // [["hi"],["B"],["A","C"]]. An unanswered optional question gives []. The first required
        // question with no answer stops the loop with a toast.
        for (i in 0 until questions.size) {
            val questionIndex = i + 1
            val question = questions[i]

            // 从答案映射表中获取该问题的回答
            val answers = getAnswersFromView(question, mAnswersMap[questionIndex])

            // 验证必填问题
            if (question.isRequired && answers.isEmpty()) {
                Toast.makeText(context, "请填写必填项：第" + questionIndex + "题", Toast.LENGTH_SHORT).show()
                return
            }

            // 构建该问题的回答数组（字符串数组）
            val questionAnswersArray = JSONArray()
            for (answer in answers) {
                questionAnswersArray.put(answer)
            }

            // 将该问题的回答数组添加到结果数组中
            answersJson.put(questionAnswersArray)
        }

        // 调用接口提交
        val answersJsonString = answersJson.toString()
        // The loaded object's ID is preferred over the constructor ID.
        val questionnaireId = mQuestionnaire?.id ?: mQuestionnaireID

        // No second submission while this one is on its way; a failure enables the button again.
        submit?.isEnabled = false
        // Both callbacks do their UI work through the main looper.
        NetworkManager.getInstance(context).submitQuestionnaire(questionnaireId, answersJsonString, object : NetworkManager.SubmitQuestionnaireCallback {
            override fun onSuccess() {
                // 在主线程中显示成功提示
                Handler(Looper.getMainLooper()).post {
                    if (mSubmitDialog == null) {
                        mSubmitDialog = CheckInResultDialog(context, "提交成功")
                    }
                    // The result dialog is shown before this dialog is dismissed, and then the
                    // listener is notified.
                    mSubmitDialog!!.show()
                    // 关闭问卷详情弹窗
                    dismiss()
                    // 通知外部问卷已提交，刷新列表
                    if (mOnQuestionnaireSubmittedListener != null) {
                        mOnQuestionnaireSubmittedListener!!.onQuestionnaireSubmitted()
                    }
                    // 禁用提交按钮，防止重复提交
                    disableSubmitButton()
                }
                // 延迟关闭
                Handler(Looper.getMainLooper()).postDelayed({
                    // 关闭问卷详情弹窗（在主线程中调用dismiss）
                    dismiss()
                    // 关闭问卷列表弹窗（如果当前是AudienceActivity）
                    // The dialog's context wraps the activity that opened it.
                    val context = (context as? ContextWrapper)?.baseContext
                    // After 1500 ms, the questionnaire list is closed only when the context passed
                    // to the constructor is an AudienceActivity itself. Any other context leaves
                    // the list open.
                    if (context is AudienceActivity) {
                        context.dismissQuestionnaireListDialog()
                    }
                }, 1500)
            }

            override fun onFailure(errorCode: Int, errorMsg: String?) {
                // 在主线程中显示错误提示
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(context, "提交失败: " + errorMsg, Toast.LENGTH_SHORT).show()
                    // The button is enabled first. The disable below is posted, so it runs after
                    // this line and leaves the button disabled when the duplicate-submission
                    // message matches.
                    submit?.isEnabled = true
                    // 如果是"问卷已提交，请勿重复提交"的错误，禁用提交按钮
                    if (errorMsg != null && errorMsg.contains("请勿重复提交")) {
                        disableSubmitButton()
                    }
                }
            }
        })
    }

    /**
     * 检查是否已提交问卷
     */
    private fun hasQuestionnaireAnswers(): Boolean {
        // Returns true for a questionnaire the server reports as finished, or once a posted
        // disableSubmitButton block has run.
        val questionnaire = mQuestionnaire
        if (questionnaire != null && questionnaire.isFinished) {
            return true
        }
        return mIsSubmitted
    }
}
