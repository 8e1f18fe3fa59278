/*
 * Forwards each call to one Android framework method on the object passed in: permission requests
 * from three activities, and finishing a job or reading the application context on two job
 * services. The object holds no state. Every overload of m is a static one-line pass-through, so
 * the argument types alone pick the target, and results and exceptions come straight from the
 * framework call.
 */
package kotlin.io.path

import android.app.job.JobParameters
import android.content.Context
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.measurement.AppMeasurementJobService
import com.lanvano.health.android3.activity.BindDeviceActivity
import com.lanvano.health.android3.activity.DeviceSettingsActivity
import com.lanvano.health.android3.activity.MainActivity

object `PathTreeWalk$$ExternalSyntheticApiModelOutline0` {
    /**
     * The overloads differ only in the activity type, and the answer, tagged with requestCode,
     * arrives through that activity's own permission-result callback.
     */
    @JvmStatic
    fun m(bindDeviceActivity: BindDeviceActivity, permissions: Array<String>, requestCode: Int) {
        bindDeviceActivity.requestPermissions(permissions, requestCode)
    }

    @JvmStatic
    fun m(deviceSettingsActivity: DeviceSettingsActivity, permissions: Array<String>, requestCode: Int) {
        deviceSettingsActivity.requestPermissions(permissions, requestCode)
    }

    @JvmStatic
    fun m(mainActivity: MainActivity, permissions: Array<String>, requestCode: Int) {
        mainActivity.requestPermissions(permissions, requestCode)
    }

    /**
     * wantsReschedule is passed through unchanged; true asks the job scheduler to run the job
     * again.
     */
    @JvmStatic
    fun m(appMeasurementJobService: AppMeasurementJobService, jobParameters: JobParameters, wantsReschedule: Boolean) {
        appMeasurementJobService.jobFinished(jobParameters, wantsReschedule)
    }

    @JvmStatic
    fun m(jobInfoSchedulerService: JobInfoSchedulerService): Context? {
        return jobInfoSchedulerService.applicationContext
    }

    @JvmStatic
    fun m(jobInfoSchedulerService: JobInfoSchedulerService, jobParameters: JobParameters, wantsReschedule: Boolean) {
        jobInfoSchedulerService.jobFinished(jobParameters, wantsReschedule)
    }
}
