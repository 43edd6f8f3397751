/*
 * Holds styleable attribute arrays for custom views plus the index of each attribute within its
 * array, in the form TypedArray lookups use: a view passes an array to obtainStyledAttributes and
 * reads each value by the matching index constant. The arrays are filled once by the static
 * initializer when the class loads.
 */
package com.lanmevo.emtp.ui;

public final class StyleableIds
{
  /**
   * Each index constant below must match the slot filled in the static block; for example radius
   * is 2, so its attribute id sits in CircleFlowIndicator[2].
   */
  public static final int[] CircleFlowIndicator = new int[7];
  public static final int CircleFlowIndicator_activeColor = 0;
  public static final int CircleFlowIndicator_activeType = 6;
  public static final int CircleFlowIndicator_centered = 3;
  public static final int CircleFlowIndicator_fadeOut = 4;
  public static final int CircleFlowIndicator_inactiveColor = 1;
  public static final int CircleFlowIndicator_inactiveType = 5;
  public static final int CircleFlowIndicator_radius = 2;
  /**
   * Empty array, so this group has no attribute ids filled in below.
   */
  public static final int[] EMTPThemesAttr = new int[0];
  public static final int[] PatternEditText = new int[4];
  public static final int PatternEditText_enableEmpty = 2;
  public static final int PatternEditText_inputLabel = 1;
  public static final int PatternEditText_inputmask = 0;
  public static final int PatternEditText_maxTextNumber = 3;
  public static final int[] SettingItem = new int[1];
  public static final int SettingItem_itemLabel = 0;
  public static final int[] TitleFlowIndicator = new int[11];
  public static final int TitleFlowIndicator_clipPadding = 1;
  public static final int TitleFlowIndicator_customTypeface = 10;
  public static final int TitleFlowIndicator_footerColor = 8;
  public static final int TitleFlowIndicator_footerLineHeight = 7;
  public static final int TitleFlowIndicator_footerTriangleHeight = 9;
  public static final int TitleFlowIndicator_selectedBold = 3;
  public static final int TitleFlowIndicator_selectedColor = 2;
  public static final int TitleFlowIndicator_selectedSize = 4;
  public static final int TitleFlowIndicator_textColor = 5;
  public static final int TitleFlowIndicator_textSize = 6;
  public static final int TitleFlowIndicator_titlePadding = 0;
  public static final int[] ViewFlow = new int[1];
  public static final int ViewFlow_sidebuffer = 0;

  /**
   * Array sizes are fixed by the declarations above, so writing past a size would throw
   * ArrayIndexOutOfBoundsException while the class initializes.
   */
  static
  {
    // Within each array the ids rise with the index, matching the order of the index constants
    // declared above.
    TitleFlowIndicator[0] = 2130771981;
    TitleFlowIndicator[1] = 2130771982;
    TitleFlowIndicator[2] = 2130771983;
    TitleFlowIndicator[3] = 2130771984;
    TitleFlowIndicator[4] = 2130771985;
    TitleFlowIndicator[5] = 2130771986;
    TitleFlowIndicator[6] = 2130771987;
    TitleFlowIndicator[7] = 2130771988;
    TitleFlowIndicator[8] = 2130771989;
    TitleFlowIndicator[9] = 2130771990;
    TitleFlowIndicator[10] = 2130771991;
    CircleFlowIndicator[0] = 2130771974;
    CircleFlowIndicator[1] = 2130771975;
    CircleFlowIndicator[2] = 2130771976;
    CircleFlowIndicator[3] = 2130771977;
    CircleFlowIndicator[4] = 2130771978;
    CircleFlowIndicator[5] = 2130771979;
    CircleFlowIndicator[6] = 2130771980;
    PatternEditText[0] = 2130771968;
    PatternEditText[1] = 2130771969;
    PatternEditText[2] = 2130771970;
    PatternEditText[3] = 2130771971;
    SettingItem[0] = 2130771972;
    ViewFlow[0] = 2130771973;
  }
}
