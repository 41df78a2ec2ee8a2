package com.rensavo.frameview;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int frame_alpha = 0x7f040117;
        /** Size of view
         */
        public static final int frame_size = 0x7f040118;
        /** The color of frame line
         */
        public static final int line_color = 0x7f040178;
        /** Length of side lines
         */
        public static final int line_length = 0x7f040179;
        /** Line width
         */
        public static final int line_width = 0x7f04017a;
    }
    public static final class styleable {
        /**  Attributes Declaration
         */
        public static final int[] FrameView = {
            0x7f040117, 0x7f040118, 0x7f040178, 0x7f040179,
            0x7f04017a };
        /** <p>This symbol is the offset where the {@link com.rensavo.frameview.R.attr#frame_alpha}
          attribute's value can be found in the {@link #FrameView} array.
          @attr name com.rensavo.frameview.R:frame_alpha
        */
        public static final int FrameView_frame_alpha = 0;
        /** <p>This symbol is the offset where the {@link com.rensavo.frameview.R.attr#frame_size}
          attribute's value can be found in the {@link #FrameView} array.
          @attr name com.rensavo.frameview.R:frame_size
        */
        public static final int FrameView_frame_size = 1;
        /** <p>This symbol is the offset where the {@link com.rensavo.frameview.R.attr#line_color}
          attribute's value can be found in the {@link #FrameView} array.
          @attr name com.rensavo.frameview.R:line_color
        */
        public static final int FrameView_line_color = 2;
        /** <p>This symbol is the offset where the {@link com.rensavo.frameview.R.attr#line_length}
          attribute's value can be found in the {@link #FrameView} array.
          @attr name com.rensavo.frameview.R:line_length
        */
        public static final int FrameView_line_length = 3;
        /** <p>This symbol is the offset where the {@link com.rensavo.frameview.R.attr#line_width}
          attribute's value can be found in the {@link #FrameView} array.
          @attr name com.rensavo.frameview.R:line_width
        */
        public static final int FrameView_line_width = 4;
    };
}
