/*
 * An empty marker event whose class alone carries the signal.
 */
package com.pelsavio.directpass.event;

public class TowerGetReadyEvent {
}
