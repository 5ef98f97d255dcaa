package com.zalvoria.calculator;

import android.os.Bundle;

import androidx.preference.d_2;

public class PrefFragment extends d_2 {

    @Override
    public void P1(Bundle savedInstanceState, String rootKey) {
        H1(R.xml.preferences);
    }
}
