"""Stand-in paths of the "gm3" controllers; see econet_server.py."""
from econet_server import handler, find_device  # noqa: F401
