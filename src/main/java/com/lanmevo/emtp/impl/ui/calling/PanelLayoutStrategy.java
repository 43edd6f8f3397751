package com.lanmevo.emtp.impl.ui.calling;

/**
 * Callers run findChildViews once the children exist, then measureChildren before layoutChildren.
 */
public interface PanelLayoutStrategy {
	/**
	 * 提取必要控件
	 */
	public void findChildViews();

	/**
	 * 设置旋转角度
	 * 
	 * @param angle 旋转角度
	 */
	public void setAngle(int angle);

	/**
	 * 测量大小
	 * 
	 * @param widthSpec 宽度
	 * @param heightSpec 高度
	 */
	public void measureChildren(int widthSpec, int heightSpec);

	/**
	 * 布局
	 * 
	 * @param l left
	 * @param t top
	 * @param r right
	 * @param b bottom
	 */
	public void layoutChildren(int l, int t, int r, int b);
}
