package activityresult

import android.content.Intent

/** An activity's result: its code and the intent it returned. */
class ActivityResultData(@JvmField val resultCode: Int, @JvmField val data: Intent?)
