package com.zhihu.matisse.engine;

/**
 * Stand-in for Matisse's image engine (see com.zhihu.matisse.Matisse). The system's picker draws
 * its own thumbnails, so nothing is asked of an engine.
 */
public interface ImageEngine {
}
