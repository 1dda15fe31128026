package com.peldelia.emp.client.core.activitys;

import com.peldelia.emp.client.core.BaseActivity;

/** 页面槽位 */
public class Activity4 extends BaseActivity {
}
