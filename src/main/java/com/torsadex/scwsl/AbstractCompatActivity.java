/*
 * Empty AppCompatActivity base for the app's activities.
 */
package com.torsadex.scwsl;

import android.support.v7.app.AppCompatActivity;

public class AbstractCompatActivity extends AppCompatActivity {
}
