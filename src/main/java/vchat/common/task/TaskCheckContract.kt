/*
 * Contract for the check-in task: the View shows a task list paired with the current task, the Res
 * classes mirror the server's JSON through Gson names, and the companion fetches and maps it. Both
 * fetch functions build a RestClient request, parse the result into Res and run it through mapper.
 * mapper turns each sub-task into a TaskInfo whose index is its list position and marks the one at
 * task_info.index as current. fetchCheckInTask returns data only when is_alert is 0 and the
 * current sub-task's status is 0, and first tells the server it was alerted; fetchNewCheckIn posts
 * the check-in and returns the current task.
 */
package vchat.common.task

import com.google.gson.annotations.SerializedName
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.net.RestClientBuilder
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface TaskCheckContract {
    interface View : ForegroundView {
        fun showTasks(tasks: Pair<TasksInfo, TaskInfo>)
    }

    data class TasksInfo(
            val title: String,
            val sub_title: String,
            val info: List<TaskInfo>)

    /**
     * Built by mapper: iconTitle comes from the sub-task's sub_title, title, icon, resTitle,
     * resIcon, value and type come from its reward, and cur is true only for the entry at
     * task_info.index.
     */
    data class TaskInfo(
            val key: String,
            val index: Int,
            val cur: Boolean,
            val status: Int,
            val iconTitle: String,
            val title: String,
            val icon: String,
            val resTitle: String,
            val resIcon: String,
            val value: Int,
            val type: Int)

    abstract class Presenter : ForegroundPresenter<View>()

    // Data

    data class Res(@SerializedName("task_info") var task_info: ResTaskInfo)

    data class ResTaskInfo(
            @SerializedName("key") var key: String,
            @SerializedName("is_alert") var is_alert: Int,
            @SerializedName("detail_title") var title: String,
            @SerializedName("detail_sub_title") var sub_title: String,
            @SerializedName("index") var index: Int,
            @SerializedName("sub_task_list") var sub_task_list: List<ResSubTaskInfo>
    )

    data class ResSubTaskInfo(
            @SerializedName("sub_key") var sub_key: String,
            @SerializedName("sub_title") var sub_title: String,
            @SerializedName("status") var status: Int,
            @SerializedName("reward") var reward: ResReward
    )

    data class ResReward(
            @SerializedName("title") var title: String,
            @SerializedName("icon") var icon: String,
            @SerializedName("reward_title") var resTitle: String,
            @SerializedName("reward_icon") var resIcon: String,
            @SerializedName("value") var value: Int,
            @SerializedName("type") var type: Int
    )

    // Service

    companion object {
        // Converts the server response into the task list and the current task
        private val mapper: (Res) -> Pair<TasksInfo, TaskInfo> = { res ->
            val taskInfo = res.task_info
            val infos = taskInfo.sub_task_list.mapIndexed { position, sub ->
                TaskInfo(sub.sub_key, position, position == taskInfo.index, sub.status, sub.sub_title,
                        sub.reward.title, sub.reward.icon, sub.reward.resTitle, sub.reward.resIcon,
                        sub.reward.value, sub.reward.type)
            }
            Pair(TasksInfo(taskInfo.title, taskInfo.sub_title, infos), infos[taskInfo.index])
        }

        fun fetchCheckInTask(): Pair<TasksInfo, TaskInfo>? {
            val builder: RestClientBuilder = RestClient.builder()
            builder.url("/xchat/paycenter/payCenterApi/GetNewCheckInInfo")
            builder.params("key", "check_in")
            val tasks = builder.build(Res::class.java).execute()
            // mapper indexes sub_task_list with task_info.index, so an index outside the list
            // throws IndexOutOfBoundsException here.
            val checkInTask = mapper(tasks)

            // Example: with is_alert 0, index 1 and sub_task_list[1].status 0, the alerted call is
            // sent and the pair is returned with the second sub-task current; with is_alert 1 or a
            // non-zero status, the result is null and no second request is made.
            return if (tasks.task_info.is_alert == 0 && checkInTask.second.status == 0) {
                val alertBuilder: RestClientBuilder = RestClient.builder()
                alertBuilder.url("/xchat/paycenter/payCenterApi/NewCheckInAlerted")
                // The response of the alerted call is parsed as a String and discarded.
                alertBuilder.build(String::class.java).execute()
                checkInTask
            } else {
                null
            }
        }

        fun fetchNewCheckIn(): TaskInfo {
            val builder: RestClientBuilder = RestClient.builder()
            builder.url("/xchat/paycenter/payCenterApi/NewCheckIn")
            builder.params("key", "check_in")
            val tasks = builder.build(Res::class.java).execute()
            return mapper(tasks).second
        }
    }
}
