/*
 * Callback shared by the order adapters for row and selection-icon taps.
 */
package com.elrivo.taxi.driver.adapter;

import java.util.Map;

public interface onItemClickListener {
    public void onItemClick(Map data,int position,int clickType);//0为 item，1为选择按钮
}
