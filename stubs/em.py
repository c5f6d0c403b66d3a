"""Stand-in paths of the "em" (ecoMAX) controllers; see econet_server.py."""
from econet_server import handler, find_device  # noqa: F401
