// Stand-in for the Facebook SDK's access token: the signed-in user's token and id.
package com.facebook

class AccessToken(val token: String, val userId: String)
