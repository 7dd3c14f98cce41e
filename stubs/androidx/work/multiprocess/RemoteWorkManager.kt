// Stand-in for work-multiprocess's RemoteWorkManager (not on Maven Central): hands each call on to this process's WorkManager.
package androidx.work.multiprocess

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.google.common.util.concurrent.ListenableFuture

class RemoteWorkManager private constructor(private val context: Context) {

    /** Looked up at each call: an instance may be made before WorkManager is initialised. */
    private val workManager: WorkManager
        get() = WorkManager.getInstance(context)

    fun enqueueUniqueWork(uniqueWorkName: String, existingWorkPolicy: ExistingWorkPolicy, work: OneTimeWorkRequest) =
        workManager.enqueueUniqueWork(uniqueWorkName, existingWorkPolicy, work).result

    fun getWorkInfos(workQuery: WorkQuery): ListenableFuture<List<WorkInfo>> = workManager.getWorkInfos(workQuery)

    fun cancelUniqueWork(uniqueWorkName: String) = workManager.cancelUniqueWork(uniqueWorkName).result

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = RemoteWorkManager(context.applicationContext)
    }
}
