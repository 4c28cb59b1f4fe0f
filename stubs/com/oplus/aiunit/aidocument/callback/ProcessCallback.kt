// Stand-in for the on-device document AI SDK's task callback: told of each progress or result
// update of an async document task.
package com.oplus.aiunit.aidocument.callback

import com.oplus.aiunit.aidocument.beans.TaskDetails

interface ProcessCallback {
    fun onResult(taskDetails: TaskDetails)
}
