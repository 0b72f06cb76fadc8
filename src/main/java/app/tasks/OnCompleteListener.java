package app.tasks;

/** 
 * 定义任务结束（成功或失败）时执行的回调方法
 * 不分具体的成功结果，失败结果
 */
public interface OnCompleteListener<TResult> {

  /**
   * Called when a {@link Task} is completed.
   *
   * <p>This method is invoked with the original Task.
   *
   */
  void onComplete(Task<TResult> task);
}
