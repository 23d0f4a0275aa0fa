package com.beltador.evol.widget.widgetData

/**
 * Compile-time constants shared by the widget; the layout values follow the naming rule documented
 * below.
 */
object Content {
    /**
     * 闹钟 widget 剪切边距
     * CORNER_CLIP_INNER_R 填充色块的剪切半径（如任务色块圆角）
     * CORNER_CLIP_OUT_R 预留边距的剪切半径（如5格展示轴）
     */
    const val CORNER_CLIP_INNER_R = 8
    const val CORNER_CLIP_OUT_R = 10

    /**
     * widget 最后一个预留像素点，
     * 命名规则
     * [widget尺寸][展示类型][（如果为L型时）型式][预留尺寸]
     * 展示类型 S: axisWd = (width - (timeAxisMargin + timeAxisMarginR)) / timeAxisBase + timeAxisMarginR
     *         L: axisWd = (width - timeAxisMargin) / timeAxisBase + timeAxisMarginL + timeAxisMarginR
     */
    const val VIEW_MAPPING_LAYOUT_2X2_N = 140
    const val VIEW_MAPPING_LAYOUT_2X2_S = 120
    const val VIEW_MAPPING_LAYOUT_2X2_L = 220

    /**
     * The 4x2 values equal the 2x2 ones.
     */
    const val VIEW_MAPPING_LAYOUT_4X2_N = 140
    const val VIEW_MAPPING_LAYOUT_4X2_S = 120
    const val VIEW_MAPPING_LAYOUT_4X2_L = 220

    /**
     * N and S are twice the 2x2 values, but L is 400, not 440.
     */
    const val VIEW_MAPPING_LAYOUT_4X4_N = 280
    const val VIEW_MAPPING_LAYOUT_4X4_S = 240
    const val VIEW_MAPPING_LAYOUT_4X4_L = 400

    /**
     * 一天的秒数
     */
    const val ONE_DAY_SECOND = 86400

    /**
     * 线上文件路径
     */
    const val IMG_CDN_URL = "https://cdn.example/sdk/poster/smallwidget/"

}
