-- Example game: prints the runtime events that the app hands to Lua, then quits.
local frames = 0

function love.runtimeevent(event)
  print("runtime event: " .. event.name .. ", type " .. tostring(event.type))
end

function love.load()
  print("love.load")
end

function love.update(dt)
  -- Native results and runtime events reach Lua only here, on Lua's own thread.
  _flushNativeCallbacks()
  frames = frames + 1
  if frames == 30 then
    print("30 frames done, quitting")
    love.event.quit()
  end
end
