// Stand-in for the AI toolbox SDK's point in image pixels: the translation service SDK's
// Coordinates under the toolbox's package.
package com.oplus.aiunit.toolbox.model

typealias Coordinates = com.oplus.rensalia.translation.model.Coordinates
