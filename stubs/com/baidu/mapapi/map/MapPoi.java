// Stand-in for the Baidu Map SDK's MapPoi (a tapped point of interest); the app only names the type.
package com.baidu.mapapi.map;

/**
 * Has no name, uid or position, unlike the SDK's.
 */
public class MapPoi {
}
