package com.sm.cust.sj.ui.component;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * The picker's image engine. The picker in use (stubs/java/com/zhihu/matisse) shows the system's
 * own picker, which draws its thumbnails itself, so it asks nothing of the engine.
 */
public class Glide4Engine implements ImageEngine {
}
