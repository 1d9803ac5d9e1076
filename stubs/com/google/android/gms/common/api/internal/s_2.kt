// Stand-in for a Play services callback interface that CapacitorLog implements; it has no members here.
package com.google.android.gms.common.api.internal

interface s_2
