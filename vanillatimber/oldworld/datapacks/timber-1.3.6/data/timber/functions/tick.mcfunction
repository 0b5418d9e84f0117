# Timber 1.3.6 ran from here every tick; the 2.0 mod disables this pack when it migrates the world.
