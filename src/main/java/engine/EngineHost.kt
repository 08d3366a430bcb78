package engine

import io.flutter.embedding.engine.loader.FlutterLoader

/**
 * Hosts the Flutter engine that [loader] loads.
 */
class EngineHost(@JvmField val loader: FlutterLoader)
