/*
 * Declares an empty AppCompatActivity subclass that adds no behaviour.
 */
package com.daldetix.birthday.ui;

import android.support.v7.app.AppCompatActivity;

public class MBaseActivity extends AppCompatActivity {
}
