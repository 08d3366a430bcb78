/*
 * Holds the FlutterLoader that engine-level tasks work on.
 */
package engine

import io.flutter.embedding.engine.loader.FlutterLoader

class EngineHost(@JvmField val loader: FlutterLoader)
