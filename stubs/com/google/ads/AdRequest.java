/*
 * Stand-in for the ad service's request (com.google.ads), which no registry serves.
 * It asks for nothing: no ad is fetched.
 */
package com.google.ads;

public class AdRequest {
}
