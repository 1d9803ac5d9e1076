// Stand-in for the Play services API failure that sign-in results carry.
package com.google.android.gms.common.api

class j_2(status: Status) : ApiException(status)
