// Stand-in for the Amazon Appstore's in-app purchasing SDK (v1; the Appstore is not here): the
// answer to an item data request (the game makes none).
package com.amazon.inapp.purchasing;

public class ItemDataResponse {
}
