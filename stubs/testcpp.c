/* Stand-in for the game's native library (libtestcpp.so, built from cocos2d-x and the game's C++ code).
 * It holds nothing: the build compiles it for this machine so that TestCpp can load a real library. */
