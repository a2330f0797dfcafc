// Stand-in for the SOOMLA store library (not served by Maven Central): a good of the catalogue
// (the game sells none).
package com.soomla.store.domain.data;

public class VirtualGood {
}
