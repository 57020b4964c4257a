/*
 * Forwards each zzq.zza callback to the enclosing zzw instance captured at construction.
 */
package com.google.android.gms.measurement.internal;

class zzw$2 implements zzq.zza
{
    final zzw zzaYs;

    zzw$2(zzw outer)
    {
        zzaYs = outer;
    }

    @Override
    public void zza(String s, int i, Throwable throwable, byte response[])
    {
        // The string s is dropped, and only i, throwable and response are passed on.
        zzw.access$3200(zzaYs, i, throwable, response);
    }
}
