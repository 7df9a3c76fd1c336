/*
 * Lists the two games the app tells apart: CSGO and PUBG.
 */
package com.lansaren.android

enum class GameType{
    CSGO,PUBG
}
