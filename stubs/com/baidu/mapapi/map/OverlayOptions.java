/*
 * Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map), which no registry
 * serves: the common type of what BaiduMap.addOverlay takes (MarkerOptions, PolylineOptions).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
