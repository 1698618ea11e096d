package unnamed

/**
 * 通用安全执行器：
 * - run     ：suspend 的安全执行（捕获并忽略异常）
 * - dispatch：按是否立即执行分发 UI 事件
 */
class SafeRunner {

    /** suspend：安全执行，异常被吞掉 */
    suspend fun run(block: suspend () -> Unit) {
        // Only Exception subclasses are swallowed; Errors still propagate.
        try {
            block()
        } catch (e: Exception) {
            e.message
        }
    }

    /** 触发 UI 调度（按是否立即执行走不同分支） */
    fun dispatch(ui: UiDispatcher, event: Int) {
        if (ui.immediate) {
            ui.runNow(event)
        } else {
            // Posted events run after this call returns.
            ui.handler.post(DispatchTask(ui, event, 0))
        }
    }
}
