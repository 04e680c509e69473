/*
 * OnItemSelectedListener for a gallery: check(position) lights the right dot only if each dot was
 * given its index as id. Clearing the selection leaves the checked dot as it is.
 */
package com.talmetec.yp;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

/** 选中第几张截图就点亮第几个指示点（指示点的 id 即其位置）。batlay 参数不保存 */
class IndicatorSelectedListener implements AdapterView.OnItemSelectedListener {

	private final RadioGroup radioGroup;

	IndicatorSelectedListener(Batlay batlay, RadioGroup radioGroup) {
		this.radioGroup = radioGroup;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		radioGroup.check(position);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
