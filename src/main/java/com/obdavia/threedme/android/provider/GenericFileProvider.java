package com.obdavia.threedme.android.provider;

import b.f.e.b_2;

public class GenericFileProvider extends b_2 {
}
